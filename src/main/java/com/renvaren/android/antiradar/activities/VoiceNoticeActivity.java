/*
 * Lists danger types for voice notice settings in a vertical RecyclerView. Names come from
 * DrawableManager for type numbers 1 to 27, leaving out 7 and 17, and are handed to
 * DangerTypesAdapter together with the danger icon array and type 1 before initVoiceDangerTypes is
 * called and the adapter attached.
 */
package com.renvaren.android.antiradar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.DangerTypesAdapter;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.utils.ItemOffsetDecoration;
import com.renvaren.android.antiradar.utils.Utils;

import java.util.ArrayList;

public class VoiceNoticeActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_notice);

        RecyclerView recyclerView = findViewById(R.id.voiceNoticeRecyclerView);

        // A 1 dp item offset is converted to pixels for this screen's density.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration((int) Utils.convertDpToPixel(this, 1));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DrawableManager drawableManager = DrawableManager.getInstance();

        ArrayList<String> dangerNames = new ArrayList<>();

        int dangerTypeSize = 28;
        // The loop covers 1 to 27 and skips 7 and 17, so 25 names are added in ascending order.
        for (int i = 1; i < dangerTypeSize; i++)
        {
            if (i != 17)
            {
                if(i != 7) {
                    dangerNames.add(drawableManager.getDangerName(i));
                }
            }
        }

        DangerTypesAdapter dangerTypesAdapter = new DangerTypesAdapter(this);
        dangerTypesAdapter.setDangerTypes(dangerNames);
        dangerTypesAdapter.setType(1);
        dangerTypesAdapter.setDangerIcons(getResources().obtainTypedArray(R.array.danger_icons));
        // Called once the names, type and icons are set on the adapter.
        dangerTypesAdapter.initVoiceDangerTypes();
        recyclerView.setAdapter(dangerTypesAdapter);

        findViewById(R.id.voiceNoticeBack).setOnClickListener(v -> finish());
    }
}
