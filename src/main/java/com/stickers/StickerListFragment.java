package com.stickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.view.StickerView;
import com.womenfashion.photosuit.R;

import sticker.core.TextSticker;

/**
 * Lets the user type a text and adds it as a TextSticker to the hosting editor's StickerView;
 * the confirm button then closes the fragment through the activity's onBackPressed.
 */
public class StickerListFragment extends Fragment {

    public StickerListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_sticker_fragment, container, false);
        final EditText input = view.findViewById(R.id.text_sticker_input);
        view.findViewById(R.id.text_sticker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a text of only spaces counts as empty; then nothing happens and the
                // fragment stays open.
                String text = input.getText().toString().trim();
                // getActivity is null once the fragment is detached.
                if (text.isEmpty() || getActivity() == null) {
                    return;
                }
                // Looked up in the whole activity; without that view the text is dropped but the
                // fragment still closes.
                StickerView stickerView = getActivity().findViewById(R.id.sticker_view_bear);
                if (stickerView != null) {
                    stickerView.addSticker(new TextSticker(getActivity(), text));
                }
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
