/*
 * Lets the user pick one image from the device: albums fill a side list, the chosen album's photos
 * fill a grid, and tapping a photo returns its file Uri to the caller as the activity result.
 * onCreate sizes thumbnails from the screen width, lays out the views, then calls loadAlbums. Its
 * callback builds the album adapter, selects the first album and calls loadPhotos, whose callback
 * fills or refreshes the grid; tapping an album repeats loadPhotos with that album's id. The
 * static thumbnailSize and selectedAlbumIndex are shared with the adapter and the static holder
 * classes, and thumbnailSize must be set before any view or holder is built.
 */
package com.lanbetec.activity;

import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;

import ads.promo.AdManager;

import com.bumptech.glide.Glide;

import lib.gallery.display.ImageLoader;

import lib.gallery.media.ImageItem;
import lib.gallery.media.PhotoLoader;
import lib.gallery.media.ScreenHelper;

import com.womenfashion.photosuit.R;

import java.io.File;
import java.util.List;

public class ImageSelectAcivity extends AppCompatActivity
{

	/**
	 * Side of each square thumbnail in pixels, screenWidth / 4.1 truncated (1080 / 4.1 = 263.4
	 * gives 263); static so the static holder classes can read it.
	 */
	private static int thumbnailSize;

	/**
	 * Position of the highlighted album, compared with each row's position in getView to pick the
	 * dark background; static, so every instance of this activity shares it.
	 */
	private static int selectedAlbumIndex;

	/**
	 * Read from the "type" extra, -1 when missing; any value other than 0 stretches both lists to
	 * full height, and only 0 lets the "index" extra be read.
	 */
	private int pickType;

	private ListView albumList;
	private GridView photoGrid;

	private ImageAdapter albumAdapter;
	private ImageAdapter photoAdapter;

	private AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectedAlbumIndex = position;
			// The adapter's item id is the album's ImageItem id, which is what loadPhotos takes.
			long albumId = albumAdapter.getItemId(selectedAlbumIndex);
			loadPhotos(albumId);
			// Redraws the rows so getView moves the dark highlight to the tapped album.
			albumAdapter.notifyDataSetChanged();
		}
	};

	private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ImageItem item = (ImageItem) photoAdapter.getItem(position);
			// The photo path becomes a file Uri set as result data; finish then hands it to the
			// caller with RESULT_OK.
			Uri data = Uri.fromFile(new File(item.getPath()));
			Intent intent = new Intent();
			intent.setData(data);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Assigned from the "index" extra only when pickType is 0; otherwise it stays -1.
	 */
	private int initialIndex = -1;

	private void initViews()
	{
		albumList = findViewById(R.id.lv_ip_album);
		photoGrid = findViewById(R.id.gv_ip_photo);
		// The album column is 10 px wider than a thumbnail, e.g. 263 + 10 = 273 px on a 1080 px
		// wide screen.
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
		// A null result or an empty album list leaves the current adapters untouched; an empty
		// photo list clears the grid.
		if (items == null || (items.isEmpty() && mode == 100))
		{
			return;
		}
		if (mode == 100)
		{
			// Each album load builds a new adapter, resets the highlight to the first album and
			// loads its photos straight away, so the grid matches the highlighted row.
			albumAdapter = new ImageAdapter(this, items, mode);
			albumList.setAdapter(albumAdapter);
			selectedAlbumIndex = 0;
			long albumId = items.get(selectedAlbumIndex).getId();
			loadPhotos(albumId);
			albumList.setOnItemClickListener(albumClickListener);
		}
		else if (mode == 101)
		{
			// The first photo load creates the grid adapter; later loads keep it and swap its
			// contents through replaceData.
			if (photoAdapter == null)
			{
				photoAdapter = new ImageAdapter(this, items, mode);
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
		PhotoLoader.loadAlbumPhotos(this, albumId, new PhotoLoader.PhotoCallback()
		{

			@Override
			public void onLoaded(List<ImageItem> items) throws Exception
			{
				onImagesLoaded(items, 101);
			}
		});
	}

	private void loadAlbums()
	{
		PhotoLoader.loadAlbums(this, new PhotoLoader.PhotoCallback()
		{

			@Override
			public void onLoaded(List<ImageItem> items) throws Exception
			{
				onImagesLoaded(items, 100);
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select_activity);
		ScreenHelper.init(this);
		AdManager.showBanner (this, (LinearLayout) findViewById(R.id.adConatiner));
		pickType = getIntent().getIntExtra("type", -1);
		// ScreenHelper.init must run first so screenWidth is set, and thumbnailSize must be ready
		// before initViews and before any holder is created.
		thumbnailSize = (int) (ScreenHelper.screenWidth / 4.1f);
		initViews();
		if (pickType == 0 && getIntent().hasExtra("index"))
		{
			initialIndex = getIntent().getIntExtra("index", -1);
		}
		if (initialIndex >= 0)
		{
		}
		loadAlbums();
	}

	public void onClick(View v)
	{

	}

	/**
	 * Serves album rows, photo cells or removable scroll cells from one shared row layout, picked
	 * by mode; getView shows the matching sub-view and loads the item's path into it.
	 */
	class ImageAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		// 100 = albums, 101 = photos, 102 = removable scroll items
		private int mode;

		private ImageSelectAcivity activity;

		private List<ImageItem> items;

		public ImageAdapter(ImageSelectAcivity activity, List<ImageItem> items, int mode)
		{
			this.activity = activity;
			this.items = items;
			this.mode = mode;
			inflater = activity.getLayoutInflater();
		}

		/**
		 * Hides all three sub-layouts of the shared row and shows only the requested one.
		 */
		private void showItemView(View view, int viewId)
		{
			view.findViewById(R.id.adapter_item_album).setVisibility(View.GONE);
			view.findViewById(R.id.adapter_item_scroll).setVisibility(View.GONE);
			view.findViewById(R.id.adapter_item_photo).setVisibility(View.GONE);
			view.findViewById(viewId).setVisibility(View.VISIBLE);
		}

		/**
		 * Refills the list given to the constructor in place instead of replacing the reference,
		 * then notifies the view.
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
			// A new row gets a holder chosen by mode and stored as its tag; a recycled row reuses
			// that tag, which matches because an adapter keeps one mode.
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
				// The row position is stored on the button as text and parsed back on click, e.g.
				// tag "3" removes the fourth item, then the rows redraw.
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
			// ImageView targets go through Glide; any other view type falls back to
			// ImageLoader.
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

	/**
	 * Adds the album title view to the album row's thumbnail.
	 */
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
			// Replaces the LinearLayout params set by the super constructor with FrameLayout
			// params of the same square size.
			itemView.setLayoutParams(new FrameLayout.LayoutParams(thumbnailSize, thumbnailSize));
			deleteButton = view.findViewById(R.id.im_row_delete_adapter_item_scroll);
		}
	}

	/**
	 * Finds the thumbnail view by id and forces it to a thumbnailSize square.
	 */
	private static class ItemHolder
	{
		final View itemView;

		ItemHolder(View view, int viewId)
		{
			itemView = view.findViewById(viewId);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
		}
	}
}
