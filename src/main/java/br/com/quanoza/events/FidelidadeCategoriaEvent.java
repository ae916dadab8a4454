package br.com.quanoza.events;

/**
 * Posted when the benefits are searched by a term; the term is in the session.
 */
public class FidelidadeCategoriaEvent {
}
