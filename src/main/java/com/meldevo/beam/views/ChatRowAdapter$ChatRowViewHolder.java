/*
 * Caches the child views of one inflated chat row. getView looks each view up once, when it
 * inflates the row, and recycled rows get the holder back through the view tag. bindRow first
 * hides every section and clears the listeners, then shows only the parts that match the entry
 * type and direction.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This class represents the visual layout of a chat node / "bubble"
 */
public class ChatRowAdapter$ChatRowViewHolder {
	View normalMode;

	FiletransferView fileTransferView;
	
	View singleMode;
	
	TextView fromView;
	
	TextView dateAreaLeft;
	TextView dateAreaRight;
	
	TextView dateAreaFileLeft;
	TextView dateAreaFileRight;
	
	TextView dateAreaMapLeft;
	TextView dateAreaMapRight;
	
	ImageView statusIcon;
	
	View chatArea;
	
	TextView senderView;
	
	RelativeLayout normalModeContent;
	
	ImageView fileStateLeft;
	ImageView fileStateRight;
	FiletransferView filePreview;
	
	FiletransferView imageVideoPreview;
	
	StickerFiletransferView stickerPreview;
	
	AudioFiletransferView audioPreview;
	View bgImage;
	TextView statusMsg;
	View mapView;
	View statusMsgArea;
	View dotLine1;
	View dotLine2;
	ImageView avatarView;
	View loadMoreView;
	RelativeLayout rotatingLayout;
	TextView textShowContent;
	ImageView callPlusIcon;
	ImageView callPlusLeftIcon;
	ImageView callPlusRightIcon;
}
