package com.ixlatra.kazakhurdutranslator.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One word of a lesson. A word with id 0 is not stored yet; imagePath is a bare file name inside
 * getFilesDir(), imageUrl a picked image not yet written.
 */
public class Word implements Parcelable {
    public int id;
    public int lessonId;
    public String term;
    public String definition;
    public String termLanguage;
    public String definitionLanguage;
    public long date;
    public int status;
    public String imagePath;
    public String imageUrl;

    public Word() {
    }

    protected Word(Parcel in) {
        id = in.readInt();
        lessonId = in.readInt();
        term = in.readString();
        definition = in.readString();
        termLanguage = in.readString();
        definitionLanguage = in.readString();
        date = in.readLong();
        status = in.readInt();
        imagePath = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Compares id and texts, so a restored copy matches the row it was saved from.
     */
    public boolean isSameAs(Word word) {
        return id == word.id && Objects.equals(term, word.term) && Objects.equals(definition, word.definition)
                && Objects.equals(termLanguage, word.termLanguage)
                && Objects.equals(definitionLanguage, word.definitionLanguage);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(lessonId);
        dest.writeString(term);
        dest.writeString(definition);
        dest.writeString(termLanguage);
        dest.writeString(definitionLanguage);
        dest.writeLong(date);
        dest.writeInt(status);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Word> CREATOR = new Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel in) {
            return new Word(in);
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };
}
