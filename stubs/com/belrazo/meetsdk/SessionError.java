package com.belrazo.meetsdk;

/**
 * Stand-in (not the real meeting media engine): an error a meeting session call fails with.
 */
public class SessionError {
}
