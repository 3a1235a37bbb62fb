package com.alvinix.pimsecure.ui.activity;

/**
 * Runs the online product activation and keeps its result.
 */
final class ProductActivationTask implements Runnable {

    private final AntiTheftActivity activity;

    ProductActivationTask(AntiTheftActivity activity) {
	this.activity = activity;
    }

    @Override
    public void run() {
	if (this.activity.activateOnline()) {
	    this.activity.settings2.setProductActivated(true);
	}
    }
}
