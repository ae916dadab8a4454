package br.com.quanoza.events;

/**
 * Posted when a benefit category is chosen; the filter is in the session.
 */
public class VantagemCategoriaEvent {
}
