package eu.bl.common;

public final class R {
}
