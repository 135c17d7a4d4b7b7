/*
 * Checked exception that HttpClients raises for a 400 response, with the status code as its
 * message.
 */
package vpn.core.fastezvpn.http;

public class BadRequestException extends Exception {

	public BadRequestException(String message) {
		super(message);
	}

}
