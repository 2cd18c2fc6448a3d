package com.zensatra.statistics;

public final class R {
    private R() {
    }
}
