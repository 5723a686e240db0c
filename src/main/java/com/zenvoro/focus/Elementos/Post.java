package com.zenvoro.focus.Elementos;

import java.util.Objects;

/**
 * Feed post stored at Posts/<uid>/<postId>. tipo is 0 for a habit streak and 1 for a completed
 * goal; nivel picks the level icon.
 */
public class Post {
    private String postId;
    private String title;
    private String description;
    private Long timestamp;
    private int nivel;
    private int tipo;
    private String userId;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getNivel() {
        return nivel;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A no-arg constructor plus setters lets Firebase build instances from stored data.
     */
    public Post() {
    }

    public Post(String postId, String title, String description, Long timestamp, int nivel, int tipo) {
        this.postId = postId;
        this.title = title;
        this.description = description;
        this.timestamp = timestamp;
        this.nivel = nivel;
        this.tipo = tipo;
    }

    /**
     * Posts are equal when their ids are, so a post read back from the database removes the one
     * in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Post)) return false;
        return Objects.equals(postId, ((Post) o).postId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(postId);
    }
}
