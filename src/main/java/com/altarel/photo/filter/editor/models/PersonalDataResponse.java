/*
 * Gson model whose body object carries one link string; getLink unwraps it and returns null when
 * the response had no body.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class PersonalDataResponse extends Base {
    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName(value = "body")
    private PersonalData personalData;

    class PersonalData implements Serializable {
        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName(value = "link")
        private String link;

    }

    public String getLink() {
        String result = null;
        if(personalData != null)
            result = personalData.link;

        return result;
    }
}
