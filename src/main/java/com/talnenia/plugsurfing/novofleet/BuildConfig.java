package com.talnenia.plugsurfing.novofleet;

public final class BuildConfig {

	public static final boolean DEBUG = true;

}
