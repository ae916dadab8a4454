package br.com.quanoza.dto;

/**
 * The app's parameters as the server sends them; the session keeps them as they came.
 */
public class ParametroAppDTO {
}
