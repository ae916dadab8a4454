/*
 * Carries a server message's title and text, plus an id that is compared with the ErroActions ids.
 */
package br.com.quanoza.dto;

/**
 * A message from the server; id tells which action follows it (see ErroActions).
 */
public class MensagemDTO {

    private int id;
    private String title;
    private String text;

    /**
     * Leaves id at 0, which no ErroActions value uses, so a message built here leads to no action.
     */
    public MensagemDTO(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
