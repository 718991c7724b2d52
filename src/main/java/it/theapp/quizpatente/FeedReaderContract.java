/*
 * Names SQLite tables and columns as string constants: three nested holders, each inheriting the
 * _ID and _COUNT names from BaseColumns, plus two private statements, built from the first
 * holder's names, that create and drop the Quiz table.
 */
package it.theapp.quizpatente;

import android.provider.BaseColumns;

public final class FeedReaderContract {
    public FeedReaderContract() {}

    /* Inner class that defines the table contents */
    public static abstract class FeedEntry1 implements BaseColumns {
        public static final String TABLE_NAME = "Quiz";
        public static final String COLUMN_NAME_Quiz_ID = "Quiz_ID";
        public static final String COLUMN_NAME_Quiz_Text = "Quiz_Text";
        public static final String COLUMN_NAME_Correct_Answer = "Correct_Answer";
    }

    /* Inner class that defines the table contents */
    public static abstract class FeedEntry2 implements BaseColumns {
        public static final String TABLE_NAME = "Answers";
        public static final String COLUMN_NAME_Answer_ID = "Answer_ID";
        public static final String COLUMN_NAME_Answer = "Answer";
        public static final String COLUMN_NAME_Quiz_ID = "Quiz_ID";
    }

    /* Inner class that defines the table contents */
    public static abstract class FeedEntry3 implements BaseColumns {
        public static final String TABLE_NAME = "Android_Metadata";
        public static final String COLUMN_NAME_locale = "locale";
    }


    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * The concatenation puts the columns in the order Correct_Answer, Quiz_ID, Quiz_Text, and
     * SQLite makes an INTEGER PRIMARY KEY column such as Quiz_ID an alias for the rowid.
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + FeedEntry1.TABLE_NAME + " (" +
        FeedEntry1.COLUMN_NAME_Correct_Answer + TEXT_TYPE + COMMA_SEP +
        FeedEntry1.COLUMN_NAME_Quiz_ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
        FeedEntry1.COLUMN_NAME_Quiz_Text + TEXT_TYPE +         
        " )";

    /**
     * IF EXISTS lets the drop succeed even when no Quiz table is present.
     */
    private static final String SQL_DELETE_ENTRIES =
        "DROP TABLE IF EXISTS " + FeedEntry1.TABLE_NAME;    
}
