/*
 * One search-result row kept as plain strings, plus its mirror links; ResultActivity fills it and
 * BookAdapter reads it.
 */
package com.example.myapplication;

import java.util.ArrayList;

public class BooksModel {
    public String authors;
    public String title;
    public String publisher;
    public String year;
    public String pages;
    public String language;
    public String size;
    public String extention;
    public ArrayList<String> downloadLink;
}
