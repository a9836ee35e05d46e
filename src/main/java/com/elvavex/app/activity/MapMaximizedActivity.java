/*
 * Shows a map for one DetailEntity passed as a serializable extra, with a slide-up entry and a
 * slide-down exit animation. The map fragment is created and attached in a Handler post after
 * onCreate, and removed again in onDestroy; a close button finishes the screen.
 */
package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.view.fragment.ElvavexMapFragmentMini;

public class MapMaximizedActivity extends BaseActivity {

    private static final String EXTRA_DETAIL_ENTITY = "detailEntity";
    private DetailEntity detailEntity;
    private ElvavexMapFragmentMini elvavexMapFragmentMini;

    public static Intent createIntent(Context context, DetailEntity detailEntity) {
        Intent intent = new Intent(context, MapMaximizedActivity.class);
        intent.putExtra(EXTRA_DETAIL_ENTITY, detailEntity);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in,R.anim.slide_out_back_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_map_maximized);
        detailEntity = (DetailEntity) getIntent().getSerializableExtra(EXTRA_DETAIL_ENTITY);
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Posting defers the fragment transaction until the queued message runs, after onCreate
        // returns; the fragment receives the entity together with false.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                elvavexMapFragmentMini = new ElvavexMapFragmentMini().setDetailEntity(detailEntity, false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.elvavexMapFragmentMini, elvavexMapFragmentMini);
                transaction.commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the map fragment before the activity is destroyed; a commit after the state has
        // been saved throws IllegalStateException, which is caught and printed so that
        // super.onDestroy still runs.
        if (elvavexMapFragmentMini != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(elvavexMapFragmentMini).commit();
                elvavexMapFragmentMini = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
