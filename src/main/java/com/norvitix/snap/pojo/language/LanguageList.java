/*
 * Outermost language reply, holding a single Root that stays null until set.
 */
package com.norvitix.snap.pojo.language;

import com.google.gson.annotations.Expose;

public class LanguageList {

    @Expose
    private Root Root;

    public LanguageList() {
    }

    public Root getRoot() {
        return Root;
    }

    public void setRoot(Root Root) {
        this.Root = Root;
    }

}
