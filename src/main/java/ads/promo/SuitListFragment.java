/*
 * Plugs the suit list into SuitFragment's list screen by answering its hooks with the suit list's
 * path, its remote path, a cache file name and the keys for its date, lock position and last
 * selected index.
 */
package ads.promo;

/**
 * The online suits list: SuitFragment's screen over the suit list file and suit remote path, with
 * its own cached copy and date.
 */
public class SuitListFragment extends SuitFragment
{

    public interface SelectListener
    {
        void onSelected(String basePath, String path);
    }

    /**
     * The listener is stored in the static suitListener rather than on the instance, so a later
     * assignment replaces it for every fragment that reads it.
     */
    public static SuitListFragment newInstance(final SelectListener listener)
    {
        suitListener = new SuitSelectListener()
        {
            @Override
            public void onSuitSelected(String basePath, String selectedSuitPath)
            {
                listener.onSelected(basePath, selectedSuitPath);
            }
        };
        return new SuitListFragment();
    }

    @Override
    protected String getListFilePath()
    {
        return AppPrefs.getInstance().getSuitFilePath();
    }

    @Override
    protected String getRemotePath()
    {
        return AppPrefs.getInstance().getSuitRemotePath();
    }

    @Override
    protected String getCacheFileName()
    {
        return "suitlist.txt";
    }

    @Override
    protected String getDateKey()
    {
        return "cloudsuitreadingdate";
    }

    @Override
    protected String getLockKey()
    {
        return "suitlockPos";
    }

    @Override
    protected String getLastIndexKey()
    {
        return "lastSuitIndexSelected";
    }
}
