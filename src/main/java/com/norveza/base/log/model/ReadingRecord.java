/*
 * Pairs one chapter record with a list of speech records. The list starts empty rather than null,
 * and setSpeeches replaces it with whatever list is passed.
 */
package com.norveza.base.log.model;

import java.util.ArrayList;
import java.util.List;

public class ReadingRecord {

    private List<SpeechRecord> speeches = new ArrayList<>();
    private ChapterRecord chapter;

    public ReadingRecord() {
    }

    public List<SpeechRecord> getSpeeches() {
        return speeches;
    }

    public void setSpeeches(List<SpeechRecord> speeches) {
        this.speeches = speeches;
    }

    public ChapterRecord getChapter() {
        return chapter;
    }

    public void setChapter(ChapterRecord chapter) {
        this.chapter = chapter;
    }
}
