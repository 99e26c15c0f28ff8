package com.sample.android.trivialdrivesample;

import android.app.Application;

import com.sample.android.trivialdrivesample.billing.BillingDataSource;
import com.sample.android.trivialdrivesample.db.GameStateModel;

public class TrivialDriveApplication extends Application {
    public AppContainer appContainer;

    public class AppContainer {
        final TrivialDriveRepository.Skus skus = TrivialDriveRepository.getSkus();
        final BillingDataSource billingDataSource = new BillingDataSource(TrivialDriveApplication.this,
                skus.INAPP_SKUS, skus.SUBSCRIPTION_SKUS, skus.AUTO_CONSUME_SKUS);
        final GameStateModel gameStateModel = new GameStateModel(TrivialDriveApplication.this);
        public final TrivialDriveRepository trivialDriveRepository =
                new TrivialDriveRepository(billingDataSource, gameStateModel);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContainer = new AppContainer();
    }
}
