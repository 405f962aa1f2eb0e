/*
 * Holds the child views of one group file-transfer row. GroupFiletransferAdapter looks them up
 * once when it inflates the row and keeps the holder as the row's tag.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GroupFiletransferAdapter$GroupFileTransferAdapaterHolder
{
	View normalModeView;
	FiletransferView transferView;
	View singleModeView;
	
	TextView fromView;

	ImageView statusIcon;
	View chatAreaView;
	TextView senderView;		

	RelativeLayout normalModeContent;
	
	ImageView leftStateIcon;
	ImageView rightStateIcon;
	
	FiletransferView previewView;
	TextView statusMessageView;
	View loadMoreView;
}
