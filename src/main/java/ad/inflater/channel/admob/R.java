package ad.inflater.channel.admob;

public final class R {}
