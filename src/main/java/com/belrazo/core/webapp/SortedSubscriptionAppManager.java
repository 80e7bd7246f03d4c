package com.belrazo.core.webapp;

/**
 * The web-app manager of the subscription apps and their articles.
 */
public class SortedSubscriptionAppManager extends WebAppManager {
}
