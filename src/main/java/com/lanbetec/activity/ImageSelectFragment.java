/*
 * Embeds the same album-and-photo picker as a fragment: albums fill a side list, the selected
 * album's photos fill a grid, and tapping a photo passes its file Uri to the listener given to
 * newInstance instead of closing anything. onCreate stores the host activity, which the loaders,
 * adapters and Glide use, so it must run before onCreateView. onCreateView inflates the layout,
 * sizes thumbnails, then calls loadAlbums; that callback selects the first album and loads its
 * photos, and album taps load other albums the same way. The static thumbnailSize and
 * selectedAlbumIndex are shared by every instance and by the static holder classes.
 */
package com.lanbetec.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import lib.gallery.display.ImageLoader;

import lib.gallery.media.ImageItem;
import lib.gallery.media.PhotoLoader;
import lib.gallery.media.ScreenHelper;

import com.womenfashion.photosuit.R;

import java.io.File;
import java.util.List;

public class ImageSelectFragment extends Fragment
{

	/**
	 * Thumbnail side in pixels, screenWidth / 4.1 truncated, e.g. 720 / 4.1 = 175.6 gives 175;
	 * static so the static holders can read it.
	 */
	private static int thumbnailSize;

	/**
	 * Highlighted album position read by the adapter in getView; static, so shared across fragment
	 * instances and reset to 0 on each album load.
	 */
	private static int selectedAlbumIndex;

	/**
	 * Never assigned in this class, so it keeps its default 0 and initViews leaves the list
	 * heights as laid out.
	 */
	private int pickType;

	/**
	 * Captured in onCreate and used for the inflater, the loaders and Glide; null until the
	 * fragment is created.
	 */
	private Activity activity;

	private ListView albumList;
	private GridView photoGrid;

	private ImageAdapter albumAdapter;
	private ImageAdapter photoAdapter;

	/**
	 * Set by newInstance for this instance only; it is not restored if the fragment is recreated
	 * by the system.
	 */
	private OnImageSelectListener listener;

	private AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectedAlbumIndex = position;
			// The row's id is the album's ImageItem id, passed to loadPhotos.
			long albumId = albumAdapter.getItemId(selectedAlbumIndex);
			loadPhotos(albumId);
			// Redraws rows so the dark background follows the new selectedAlbumIndex.
			albumAdapter.notifyDataSetChanged();
		}
	};

	private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ImageItem item = (ImageItem) photoAdapter.getItem(position);
			Uri data = Uri.fromFile(new File(item.getPath()));
			// With no listener the tap does nothing; the fragment stays on screen either way.
			if (listener != null)
				listener.onImageSelected(data);
		}
	};

	/**
	 * Never set in this class, so it stays -1.
	 */
	private int initialIndex = -1;

	private void initViews(View view)
	{
		albumList = view.findViewById(R.id.lv_ip_album);
		photoGrid = view.findViewById(R.id.gv_ip_photo);
		// The album column is thumbnailSize + 10 px wide, e.g. 175 + 10 = 185 px on a 720 px
		// screen.
		albumList.setLayoutParams(new RelativeLayout.LayoutParams(thumbnailSize + 10, ViewGroup.LayoutParams.MATCH_PARENT));
		if (pickType != 0)
		{
			albumList.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			photoGrid.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			albumList.invalidate();
			photoGrid.invalidate();
		}
	}

	// mode 100 fills the album list, mode 101 fills the photo grid
	private void onImagesLoaded(List<ImageItem> items, int mode)
	{
		// Null results are ignored, and so is an empty album list; an empty photo list clears
		// the grid.
		if (items == null || (items.isEmpty() && mode == 100))
		{
			return;
		}
		if (mode == 100)
		{
			// Each album load replaces the album adapter, highlights row 0 and at once loads that
			// album's photos.
			albumAdapter = new ImageAdapter(activity, items, mode);
			albumList.setAdapter(albumAdapter);
			selectedAlbumIndex = 0;
			long albumId = items.get(selectedAlbumIndex).getId();
			loadPhotos(albumId);
			albumList.setOnItemClickListener(albumClickListener);
		}
		else if (mode == 101)
		{
			// Only the first photo load builds the grid adapter; later ones refill its existing
			// list through replaceData.
			if (photoAdapter == null)
			{
				photoAdapter = new ImageAdapter(activity, items, mode);
			}
			else
			{
				photoAdapter.replaceData(items);
			}
			photoGrid.setAdapter(photoAdapter);
			photoGrid.setOnItemClickListener(photoClickListener);
		}
	}

	private void loadPhotos(long albumId)
	{
		PhotoLoader.loadAlbumPhotos(activity, albumId, new PhotoLoader.PhotoCallback()
		{

			@Override
			public void onLoaded(List<ImageItem> items) throws Exception
			{
				onImagesLoaded(items, 101);
			}
		});
	}

	/**
	 * Creates the fragment and attaches the listener that receives the chosen photo's Uri.
	 */
	public static Fragment newInstance(OnImageSelectListener theListener)
	{
		ImageSelectFragment fragment = new ImageSelectFragment();
		fragment.listener = theListener;
		return fragment;
	}

	public interface OnImageSelectListener
	{
		public void onImageSelected(Uri data);
	}

	private void loadAlbums()
	{
		PhotoLoader.loadAlbums(activity, new PhotoLoader.PhotoCallback()
		{

			@Override
			public void onLoaded(List<ImageItem> items) throws Exception
			{
				onImagesLoaded(items, 100);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must happen before onCreateView, which hands this activity to ScreenHelper and the
		// loaders.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.image_select_activity, container, false);
		ScreenHelper.init(activity);
		// Computed before initViews and before any holder exists, since both size views from it.
		thumbnailSize = (int) (ScreenHelper.screenWidth / 4.1f);
		initViews(view);
		if (initialIndex >= 0)
		{
		}
		loadAlbums();
		return view;
	}

	public void onClick(View v)
	{

	}

	/**
	 * One adapter class for all modes; the mode fixed at construction decides which sub-layout of
	 * the shared row is shown and which holder type is built.
	 */
	class ImageAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		// 100 = albums, 101 = photos, 102 = removable scroll items
		private int mode;

		private Activity activity;

		private List<ImageItem> items;

		public ImageAdapter(Activity activity, List<ImageItem> items, int mode)
		{
			this.activity = activity;
			this.items = items;
			this.mode = mode;
			inflater = activity.getLayoutInflater();
		}

		/**
		 * Leaves exactly one of the three sub-layouts visible.
		 */
		private void showItemView(View view, int viewId)
		{
			view.findViewById(R.id.adapter_item_album).setVisibility(View.GONE);
			view.findViewById(R.id.adapter_item_scroll).setVisibility(View.GONE);
			view.findViewById(R.id.adapter_item_photo).setVisibility(View.GONE);
			view.findViewById(viewId).setVisibility(View.VISIBLE);
		}

		/**
		 * Refills the adapter's own list in place and notifies the view.
		 */
		public void replaceData(List<ImageItem> items)
		{
			this.items.clear();
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return items.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder;
			// Fresh rows get a mode-specific holder stored in the tag; recycled rows reuse it,
			// which holds because an adapter never changes mode.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.gallery_image_adapter, parent, false);
				if (mode == 100)
				{
					showItemView(convertView, R.id.adapter_item_album);
					holder = new AlbumHolder(convertView);
				}
				else if (mode == 102)
				{
					showItemView(convertView, R.id.adapter_item_scroll);
					holder = new ScrollHolder(convertView);
				}
				else
				{
					showItemView(convertView, R.id.adapter_item_photo);
					holder = new ItemHolder(convertView, R.id.im_row_album_adapter_item_photo);
				}
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
			}
			if (mode == 100)
			{
				// The selected album row is drawn dark gray, every other row light gray.
				if (selectedAlbumIndex == position)
				{
					convertView.setBackgroundColor(Color.DKGRAY);
				}
				else
				{
					convertView.setBackgroundColor(Color.LTGRAY);
				}
				AlbumHolder albumHolder = (AlbumHolder) holder;
				albumHolder.titleView.setText("" + items.get(position).getName());
			}
			else if (mode == 102)
			{
				ScrollHolder scrollHolder = (ScrollHolder) holder;
				// The tag carries the row position as text; the click parses it back, e.g. "2"
				// removes the third item, and notifies so the rows rebind.
				scrollHolder.deleteButton.setTag("" + position);
				scrollHolder.deleteButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						int index = Integer.parseInt("" + v.getTag());
						items.remove(index);
						notifyDataSetChanged();
					}
				});
			}
			// Each holder's itemView is whatever view its id resolves to; an ImageView is filled
			// by Glide tied to the activity, anything else by the ImageLoader singleton.
			if (holder.itemView instanceof ImageView)
			{
				Glide.with(activity).load(items.get(position).getPath()).into((ImageView) holder.itemView);
			}
			else
			{
				ImageLoader.getInstance().displayImage(items.get(position).getPath(), holder.itemView);
			}
			return convertView;
		}
	}

	private static class AlbumHolder extends ItemHolder
	{
		final TextView titleView;

		AlbumHolder(View view)
		{
			super(view, R.id.im_row_album_adapter_item_album);
			titleView = view.findViewById(R.id.tv_row_album_adapter_item_album);
		}
	}

	private static class ScrollHolder extends ItemHolder
	{
		final ImageButton deleteButton;

		ScrollHolder(View view)
		{
			super(view, R.id.im_row_album_adapter_item_scroll);
			// Overrides the LinearLayout params from ItemHolder with FrameLayout params of the
			// same size.
			itemView.setLayoutParams(new FrameLayout.LayoutParams(thumbnailSize, thumbnailSize));
			deleteButton = view.findViewById(R.id.im_row_delete_adapter_item_scroll);
		}
	}

	private static class ItemHolder
	{
		final View itemView;

		ItemHolder(View view, int viewId)
		{
			itemView = view.findViewById(viewId);
			// Forces every thumbnail to a thumbnailSize square regardless of the layout's own
			// sizing.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
		}
	}
}
