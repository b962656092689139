/*
 * Runnable for the Audio102872 player that swaps the loading dialog for the track info dialog,
 * filled from the fetched metadata. It marks the dialog as showing and then updates the
 * notification for the item's id.
 */
package com.jalnevio.zainudinmz;

final class ShowTrackInfoTask3 implements Runnable {

	private final Audio102872 player;
	private final TrackMetadata result;
	private final AudioItem item;

	ShowTrackInfoTask3(final Audio102872 player, final AudioItem item, final TrackMetadata result) {
		this.player = player;
		this.item = item;
		this.result = result;
	}

	@Override
	public void run() {
		player.removeDialog(Audio102872.GET_TRACK_INFO_DIALOG);
		player.fillTrackInfo(item, result);
		player.clearPendingItem();
		player.trackInfoShowing = true;
		player.showDialog(Audio102872.DIALOG_TRACK_INFO);
		player.updateNotification(item.getId());
	}

}
