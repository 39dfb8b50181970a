package com.sonyericsson.androidapp.callevio;

public final class BuildConfig {}
