package ad.inflater.channel.fan;

public final class R {
}
