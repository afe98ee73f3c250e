package belvania;

/**
 * One picture found by PicScanner: model, article and colour from the file name, company and
 * season from the directories, the path below the base path and the picture size in pixels.
 * The colour is taken but not kept: no caller reads it.
 */
public class GwPic
{
    private int myModel;
    private int myArticle;
    private int myCompany;
    private int mySeason;
    private String myPath;
    private int myWidth;
    private int myHeight;

    public GwPic(int model, int article, int color, int company, int season, String path, int width, int height)
    {
        myModel = model;
        myArticle = article;
        myCompany = company;
        mySeason = season;
        myPath = path;
        myWidth = width;
        myHeight = height;
    }

    public int getModel()
    {
        return myModel;
    }

    public int getArticle()
    {
        return myArticle;
    }

    public int getCompany()
    {
        return myCompany;
    }

    public int getSeason()
    {
        return mySeason;
    }

    public String getPath()
    {
        return myPath;
    }

    public int getWidth()
    {
        return myWidth;
    }

    public int getHeight()
    {
        return myHeight;
    }
}
