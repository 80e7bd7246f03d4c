package com.belrazo.sdk.meet.controller;

/**
 * The host app's settings for a meeting screen.
 */
public class MeetSessionConfig {
}
