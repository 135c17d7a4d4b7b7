package app.vpn.model.response;

/**
 * Common base of the API responses Gson builds.
 */
public class BaseResponse {
}
