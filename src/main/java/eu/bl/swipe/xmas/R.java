package eu.bl.swipe.xmas;

public final class R {
}
