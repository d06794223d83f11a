package com.elmevik.shadowium;

public final class BuildConfig {
}
