/*
 * Holds one search suggestion's volume id and title; both start null.
 */
package com.example.myapplication;

public class BookIDImg {
    public String id;
    public String title;
    public BookIDImg(){
        this.id = null;
        this.title = null;
    }
}
