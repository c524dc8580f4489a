package com.telrivia.saxvideoplayers.gallary.utils;

/**
 * One picture of the gallery grid, as itemClickListener hands a list of them on; no member of it
 * is read yet.
 */
public class pictureFacer {
}
