/*
 * Shows a user's photo album in a grid. onCreate takes the user id from the "userid" extra and
 * starts GetUserPhotoAsyntask. It then builds the grid with an adapter holding the current, not
 * yet fetched, list. When the task reports back through doAfterAscTask, the returned list goes to
 * the adapter and the grid is refreshed.
 */
package com.obdario.nearby.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obdario.nearby.adapter.GridViewPhotosAdapter;
import com.obdario.nearby.asynctask.GetUserPhotoAsyntask;
import com.obdario.nearby.entity.UserPhoto;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.BaseActivity;

import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 用户相册
 * */
public class UserPhotoActivity extends BaseActivity implements
        IAscTaskCallBack, View.OnClickListener {

    private GridView gv_user_photo;
    private Button leftButton;
    private TextView titleTextView;
    private GridViewPhotosAdapter gridViewPhotosAdapter;
    private List<UserPhoto> curUserPhotos;
    private int userId; //用户id
    public static final int ASYNC_GET_PHOTOS = 1;//获取用户相册照片
    /**
     * Paging values sent with the request; only the first page of up to 18 photos is fetched,
     * since offset is never advanced here.
     */
    private int offset = 0;
    private int limit = 18;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo_grid);
        // A missing extra defaults to 0, which is still sent as the user id.
        userId = getIntent().getIntExtra("userid", 0);
        getPhotos();
        initView();
    }

    //获取用户相册
    private void getPhotos() {
        GetUserPhotoAsyntask getUserPhotoAsyntask = new GetUserPhotoAsyntask(this);
        // Arguments in order are the user id, a fixed "0", the limit and the offset, all as
        // strings.
        getUserPhotoAsyntask.execute(String.valueOf(userId),String.valueOf(0),String.valueOf(limit),String.valueOf(offset));
    }

    private void initView() {
        leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(this);
        titleTextView = (TextView)findViewById(R.id.titleTextView);
        gv_user_photo = (GridView) findViewById(R.id.gv_user_photo);
        // The adapter starts with whatever curUserPhotos holds now; initData later hands it the
        // fetched list.
        gridViewPhotosAdapter = new GridViewPhotosAdapter(this, curUserPhotos);
        gv_user_photo.setAdapter(gridViewPhotosAdapter);
        gv_user_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserPhoto userPhoto = (UserPhoto) parent.getItemAtPosition(position);


            }
        });
    }

    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> params){

    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> params){

    }

    @SuppressWarnings("unchecked")
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> params) {
        if(taskID == ASYNC_GET_PHOTOS){
            // The list from the task replaces any previous one, and its size is kept in count.
            curUserPhotos = (List<UserPhoto>) params.get("resultPhotos");
            count = curUserPhotos.size();
            initData();
        }
    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> params) {

    }

    private void initData() {
        // Relies on initView having created the adapter and grid. The adapter is set on the grid
        // again and notified so that the new photos are drawn.
        gridViewPhotosAdapter.resetPohotoUris(curUserPhotos);
        gv_user_photo.setAdapter(gridViewPhotosAdapter);
        gridViewPhotosAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton://头部返回按钮
                finish();
                break;
        }
    }
}
