package com.ea.gp.androidassets.bejeweledskies;

public final class R {
    private R() {
    }
}
