package uk.co.fenvavik.mecca;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
