/*
 * Extends IOException, so code that catches IOException also catches this; the message is fixed.
 */
package br.com.quanoza.exceptions;

import java.io.IOException;

/**
 * The device has no network: the request was not sent.
 */
public class NoConnectivityException extends IOException {

    public NoConnectivityException() {
        super("Sem conexão com a internet");
    }
}
