/*
 * Bridges Android's start-for-result flow to RxJava: scanBarcode launches the scan activity and
 * waits on a shared subject, and onActivityResult, once routed here for the scan request code,
 * pushes the outcome into that subject.
 */
package ro.ixvibex.mobile.core.barcode;

import io.reactivex.Maybe;

import util.StringUtils;

import ro.ixvibex.mobile.core.ActivityStartRequestCodes;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class StartActivityForResultBarcodeScanner implements IBarcodeScanner {

	public static final String INTENT_EXTRA_ACTIVITY_TITLE = "barcodeText";
	
	public static final String INTENT_EXTRA_BARCODE_TEXT = "barcodeText";
	
	private final Intent barcodeScanIntent;
	
	/**
	 * Emits one list per activity result; a PublishSubject replays nothing, so a result arriving
	 * with no subscriber is lost.
	 */
	private final Subject<List<String>> barcodesSubject;

	public StartActivityForResultBarcodeScanner(Intent barcodeScanIntent) {
		this.barcodeScanIntent = barcodeScanIntent;
		
		barcodesSubject = PublishSubject.create();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<String> barcodes;
		
		// A cancelled or failed scan, or an empty text, becomes an empty list, which scanBarcode
		// turns into an empty Maybe.
		if (resultCode == Activity.RESULT_OK) {
			String barcodeText = data.getStringExtra("barcodeText");
			
			if (StringUtils.isEmpty(barcodeText)) {
				barcodes = Collections.emptyList();
			} else {
				barcodes = Collections.singletonList(barcodeText);
			}
			
		} else {
			barcodes = Collections.emptyList();
		}
		
		barcodesSubject.onNext(barcodes);
	}

	@Override
	public Maybe scanBarcode(final Activity activity, final String prompt) {
		return barcodesSubject.take(1L).singleElement().flatMap(values -> {
			if (values.size() == 0) {
				return Maybe.empty();
			} else {
				return Maybe.just(values.get(0));
			}
		}).doOnSubscribe(o -> {
			Intent intent = new Intent(barcodeScanIntent);
			intent.putExtra(INTENT_EXTRA_ACTIVITY_TITLE, prompt);
			
			activity.startActivityForResult(intent, ActivityStartRequestCodes.SCAN_BARCODE);
		});
	}

	@Override
	public boolean handlesActivityResultForRequestCode(int requestCode) {
		return requestCode == ActivityStartRequestCodes.SCAN_BARCODE;
	}

}
