package com.pelratix.aifeng.mehooh.bean;

/**
 * A blank cell of the personal photo wall.
 */
public class PersonPhotoBean {
    public PersonPhotoBean() {
    }
}
