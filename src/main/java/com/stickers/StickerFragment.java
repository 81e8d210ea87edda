package com.stickers;

import ads.promo.AppPrefs;
import ads.promo.SuitFragment;

import com.velrenix.womensaree.activity.BaseActivity;

/**
 * The online stickers list: SuitFragment's screen over the sticker list file and sticker remote
 * path, with its own cached copy and date. A tap adds that sticker to the screen's StickerView.
 */
public class StickerFragment extends SuitFragment
{

    /**
     * Told when the user has earned the reward of a rewarded video.
     */
    public interface RewardCallback
    {
        void onRewarded();
    }

    public StickerFragment()
    {
        // Assigns the static suitListener shared with SuitListFragment.newInstance, so making this
        // fragment replaces the suit list's listener.
        suitListener = new SuitSelectListener()
        {
            // The tap needs an attached fragment whose host is a BaseActivity.
            @Override
            public void onSuitSelected(String basePath, String selectedSuitPath)
            {
                ((BaseActivity) getActivity()).addPathToView("stickerdb", basePath, selectedSuitPath);
            }
        };
    }

    @Override
    protected String getListFilePath()
    {
        return AppPrefs.getInstance().getStickersFilePath();
    }

    @Override
    protected String getRemotePath()
    {
        return AppPrefs.getInstance().getStickersRemotePath();
    }

    @Override
    protected String getCacheFileName()
    {
        // These keys differ from SuitListFragment's, so caches, dates, locks and selections stay
        // apart.
        return "stickerlist.txt";
    }

    @Override
    protected String getDateKey()
    {
        return "cloudstickerreadingdate";
    }

    @Override
    protected String getLockKey()
    {
        return "stickerlockPos";
    }

    @Override
    protected String getLastIndexKey()
    {
        return "lastStickerIndexSelected";
    }
}
