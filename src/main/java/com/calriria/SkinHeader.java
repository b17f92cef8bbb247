package com.calriria;

import java.util.ArrayList;

/**
 * @brief Data Structure containing basic specifications of a Skin.
 */
public class SkinHeader {

    /**
     * Plain data holder; string fields default to "" rather than null.
     */
    public int mSource = 0;
    public String mPath = "";
    public String mName = "";
    public String mDescription = "";
    public String mControlling = "";
    public int mVersionXML = 0;
    public int mVersionCode = 0;
    public String mVersionName = "";
    ArrayList<Author> mAuthors = new ArrayList<Author>(1);
    ArrayList<Game> mGames = new ArrayList<Game>(3);

    public SkinHeader(){}

    /**
     * @brief constructor which copies the basic fields of the SkinHeader (authors and games are not copied).
     * @param skinHeader SkinHeader
     */
    public SkinHeader(SkinHeader skinHeader){
        set(skinHeader);
    }

    /**
     * Copies the scalar and string fields only; the author and game lists keep their own empty
     * instances.
     */
    private void set(SkinHeader skinHeader){
        mSource = skinHeader.mSource;
        mPath = skinHeader.mPath;
        mName = skinHeader.mName;
        mDescription = skinHeader.mDescription;
        mControlling = skinHeader.mControlling;
        mVersionXML = skinHeader.mVersionXML;
        mVersionCode = skinHeader.mVersionCode;
        mVersionName = skinHeader.mVersionName;
    }

    /**
     * Inner (non-static) classes, so an instance needs a SkinHeader, which is what the factory
     * methods supply.
     */
    class Author {
        public String mName = "";
        public String mWWW = "";
        public String mEmail = "";
    }

    /**
     * @brief Get a new instance of the Author class
     * @return Author
     */
    public Author getNewAuthorInstance(){
        return new Author();
    }

    class Game {
        public String mName = "";
        public String mWWW = "";
    }

    /**
     * @brief Get a new instance of the Game class
     * @return Game
     */
    public Game getNewGameInstance(){
        return new Game();
    }

}
