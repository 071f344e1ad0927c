/*
 * Lets the user pick a school, then a building in it, then a floor, on a ViewPager of up to three
 * list pages, and returns the choice to the caller. Callers launch it through start, which packs
 * the school tree and any earlier ids into the intent. initData either restores those ids through
 * the selectSchool, selectBuilding and selectFloor chain or shows only the school page. Each pick
 * in a fragment calls back here, which clears the levels below it, rebuilds the fragments list and
 * moves the pager to the newest page, while the tab row highlights the page shown.
 */
package com.alvator.alvator.mode.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.adapter.FragmentAdapter;
import com.alvator.alvator.bean.AddressResultBean;
import com.alvator.alvator.bean.FloorBean;
import com.alvator.alvator.bean.SchoolBean;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.mvpbase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AddressThreeMove extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BuildFragment.BuildSelectListener, FloorFragment.OnFloorSelectListener, SchoolFragment.SchoolSelectListener
{
    private ViewPager viewPager;

    private ImageView closeButton;
    private RelativeLayout schoolLayout;
    private RelativeLayout buildingLayout;
    private RelativeLayout floorLayout;
    private TextView schoolText;
    private TextView buildingText;
    private TextView floorText;
    private TextView schoolLine;
    private TextView buildingLine;
    private TextView floorLine;
    private Button commitButton;

    private SchoolBean schoolBean;
    /**
     * Current selection: an id of 0 or a null name marks a level as unchosen, and that is what the
     * commit check tests.
     */
    private String schoolName;
    private String buildingName;
    private String floorName;
    private int schoolId;
    private int buildingId;
    private int floorId;

    private SchoolFragment schoolFragment;
    private BuildFragment buildFragment;
    private FloorFragment floorFragment;
    private FragmentAdapter pagerAdapter;
    /**
     * Pages in order school, building, floor; the list is handed to the adapter once in initViews
     * and afterwards only changed in place, always followed by notifyDataSetChanged.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Working data for each level: buildings holds the chosen school's buildings and floors is
     * generated from the chosen building's topnum; both are handed to the fragments through their
     * setters after each change.
     */
    private List<SchoolBean.DataBeanX> schools = new ArrayList<>();
    private List<SchoolBean.DataBeanX.DataBean> buildings = new ArrayList<>();
    private List<FloorBean> floors = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_three);
        // initViews must run first, because initData uses pagerAdapter, viewPager and the tab
        // views it looks up.
        initViews();
        initData();
    }

    private void initData()
    {
        schoolBean = (SchoolBean) getIntent().getSerializableExtra("school_bean");
        schoolId = getIntent().getIntExtra("school_id", 0);
        buildingId = getIntent().getIntExtra("build_id", 0);
        // The fallback here is the field's current value, which is 0 at this point, so any missing
        // id reads as 0.
        floorId = getIntent().getIntExtra("floor_id", floorId);

        Logger.info("hhhh", "school_id---->" + schoolId);
        Logger.info("hhhh", "building_id---->" + buildingId);
        Logger.info("hhhh", "floor_id---->" + floorId);

        // With no school data a toast is shown and no page is added, so the pager stays empty.
        if (schoolBean.getData() == null)
        {
            UiUtils.showToast(getApplicationContext(), "暂无可用地址");
        } else
        {
            schools.clear();
            schools.addAll(schoolBean.getData());

            // Restoring happens only when all three ids are non-zero; if any of them is 0 the user
            // starts on the school page, even when a school id was passed.
            if (schoolId != 0 && buildingId != 0 && floorId != 0)
            {
                // Fills buildings and floors and sets the names first, so the setters below
                // receive complete lists.
                selectSchool(schoolId);

                if (schoolFragment == null)
                {
                    schoolFragment = new SchoolFragment();
                    schoolFragment.setListener(this);
                }

                if (buildFragment == null)
                {
                    buildFragment = new BuildFragment();
                    buildFragment.setOnBuildSelectListener(this);
                }

                if (floorFragment == null)
                {
                    floorFragment = new FloorFragment();
                    floorFragment.setOnFloorSelectListener(this);
                }
                schoolFragment.setSchools(schools);
                buildFragment.setBuildings(buildings);
                floorFragment.setFloors(floors);
                fragments.add(schoolFragment);
                fragments.add(buildFragment);
                fragments.add(floorFragment);
                pagerAdapter.notifyDataSetChanged();
                // Opens on the floor page, index 2.
                viewPager.setCurrentItem(fragments.size() - 1);
            } else
                {
                if (schoolFragment == null)
                {
                    schoolFragment = new SchoolFragment();
                    schoolFragment.setListener(this);
                }
                // Only the school page exists until a school is tapped.
                fragments.add(schoolFragment);
                pagerAdapter.notifyDataSetChanged();
                schoolFragment.setSchools(schools);
            }
        }
    }

    private void initViews()
    {
        viewPager = findViewById(R.id.move_address_vp);
        FragmentManager manager = getSupportFragmentManager();
        pagerAdapter = new FragmentAdapter(manager, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        closeButton = findViewById(R.id.school_close);
        closeButton.setOnClickListener(this);

        schoolLayout = findViewById(R.id.school_school);
        buildingLayout = findViewById(R.id.school_building);
        floorLayout = findViewById(R.id.school_floor);
        schoolLayout.setOnClickListener(this);
        buildingLayout.setOnClickListener(this);
        floorLayout.setOnClickListener(this);

        schoolText = findViewById(R.id.school_school_tv);
        buildingText = findViewById(R.id.school_building_tv);
        floorText = findViewById(R.id.school_floor_tv);

        schoolLine = findViewById(R.id.school_school_line);
        buildingLine = findViewById(R.id.school_building_line);
        floorLine = findViewById(R.id.school_floor_line);

        commitButton = findViewById(R.id.school_commit);
        commitButton.setOnClickListener(this);
    }

    /**
     * Starts the picker for a result with request code 22. context must be an Activity, because
     * the cast throws ClassCastException otherwise; pass 0 for an id to open with nothing
     * preselected.
     */
    public static void start(Context context, SchoolBean schoolBean, int schoolId, int buildingId, int floorId)
    {
        Intent intent = new Intent(context, AddressThreeMove.class);
        intent.putExtra("school_bean", schoolBean);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("build_id", buildingId);
        intent.putExtra("floor_id", floorId);
        ((Activity) context).startActivityForResult(intent, 22);
    }

    /**
     * Handles a tap in the school list: it stores the school, clears building and floor, hides the
     * floor tab and highlights the building tab. The fragments list is cut back to the school and
     * building pages, so a floor page from an earlier building goes away, and the pager moves to
     * page 1. getId returns a string that must parse as an int, or parseInt throws.
     */
    @Override
    public void onSchoolSelected(int position)
    {
        schoolName = schools.get(position).getSchool();
        schoolId = Integer.parseInt(schools.get(position).getId());
        buildingName = "";
        floorName = "";
        buildingId = 0;
        floorId = 0;
        schoolText.setText(schoolName);
        buildingText.setText("请选择");
        buildingLayout.setVisibility(View.VISIBLE);
        floorLayout.setVisibility(View.GONE);
        // Clears every tab's highlight so that changeBuilding leaves only the building tab marked.
        reSetBackground();
        changeBuilding();

        // All flags are cleared before the tapped school is set, so only one school is marked.
        clearSchoolBeans();
        schools.get(position).setSelect(true);
        schoolFragment.setSchools(schools);

        buildings.clear();
        buildings.addAll(schools.get(position).getData());
        clearBuildingBeans();
        if (buildFragment == null)
        {
            buildFragment = new BuildFragment();
            buildFragment.setOnBuildSelectListener(this);
        }

        fragments.clear();
        fragments.add(schoolFragment);
        fragments.add(buildFragment);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(fragments.size() - 1);
        // Set after the page is added; BuildFragment copies the list and refreshes its adapter
        // only once its view exists, otherwise the copy is shown when the view is created.
        buildFragment.setBuildings(buildings);
    }



    /**
     * Handles a tap in the building list: it stores the building, clears the floor, shows the
     * floor tab and generates the floor entries from the building's topnum. For topnum "3" the
     * loop yields ids 1, 2 and 3 labelled 1层, 2层 and 3层. A count of 0 or less yields no floors,
     * and a non-numeric value makes parseInt throw.
     */
    @Override
    public void onBuildSelected(int position)
    {
        buildingName = buildings.get(position).getBuilding();
        buildingId = Integer.parseInt(buildings.get(position).getBuildingid());
        floorName = "";
        floorId = 0;
        buildingText.setText(buildingName);
        floorText.setText("请选择");
        floorLayout.setVisibility(View.VISIBLE);
        reSetBackground();
        changeFloor();

        clearBuildingBeans();
        buildings.get(position).setSelect(true);
        buildFragment.setBuildings(buildings);

        int floorCount = Integer.parseInt(buildings.get(position).getTopnum());

        floors.clear();
        for(int i = 0; i < floorCount; i ++){
            FloorBean floor = new FloorBean();
            floor.setFloorId(i + 1);
            floor.setSelect(false);
            floor.setFloor( i + 1+ "层");
            floors.add(floor);
        }
        if (floorFragment == null)
        {
            floorFragment = new FloorFragment();
            floorFragment.setOnFloorSelectListener(this);
        }

        // Rebuilt in full so the three pages stay in school, building, floor order.
        fragments.clear();
        fragments.add(schoolFragment);
        fragments.add(buildFragment);
        fragments.add(floorFragment);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(fragments.size() - 1);
        floorFragment.setFloors(floors);
    }

    /**
     * Records the floor. Floor ids are 1-based positions made in onBuildSelected, so position 0
     * gives floorId 1. The page and tabs stay as they are because the floor page is already the
     * last one.
     */
    @Override
    public void onFloorSelect(int position)
    {
        floorName = floors.get(position).getFloor();
        floorId = floors.get(position).getFloorId();
        floorText.setText(floorName);

        clearFloorBeans();
        floors.get(position).setSelect(true);
        floorFragment.setFloors(floors);
    }

    private void clearSchoolBeans()
    {
        for (int i = 0; i < schools.size(); i++)
            schools.get(i).setSelect(false);
    }

    private void clearBuildingBeans()
    {
        for (int i = 0; i < buildings.size(); i++)
        {
            buildings.get(i).setSelect(false);
        }
    }

    private void clearFloorBeans()
    {
        for (int i = 0; i < floors.size(); i++)
            floors.get(i).setSelect(false);
    }

    /**
     * Sets all three tabs to black text with hidden underlines; callers follow it with
     * changeSchool, changeBuilding or changeFloor to mark the current tab.
     */
    private void reSetBackground()
    {
        buildingLine.setVisibility(View.GONE);
        schoolLine.setVisibility(View.GONE);
        floorLine.setVisibility(View.GONE);
        schoolText.setTextColor(getResources().getColor(R.color.text_color_black));
        buildingText.setTextColor(getResources().getColor(R.color.text_color_black));
        floorText.setTextColor(getResources().getColor(R.color.text_color_black));
    }

    private void changeSchool()
    {
        schoolText.setTextColor(getResources().getColor(R.color.text_color_blue));
        schoolLine.setVisibility(View.VISIBLE);
    }

    private void changeBuilding()
    {
        buildingText.setTextColor(getResources().getColor(R.color.text_color_blue));
        buildingLine.setVisibility(View.VISIBLE);
    }

    private void changeFloor()
    {
        floorText.setTextColor(getResources().getColor(R.color.text_color_blue));
        floorLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * Keeps the tab highlight in step with swipes; pages 0, 1 and 2 map to school, building and
     * floor, matching the order of fragments.
     */
    @Override
    public void onPageSelected(int position)
    {
        reSetBackground();
        if (position == 0)
            changeSchool();
        else if (position == 1)
            changeBuilding();
        else if (position == 2)
            changeFloor();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.school_close:
                finish();
                break;
            case R.id.school_school:
                // The highlight is set here directly and again by onPageSelected when the page
                // actually changes.
                reSetBackground();
                changeSchool();
                viewPager.setCurrentItem(0);
                break;
            case R.id.school_building:
                reSetBackground();
                changeBuilding();
                viewPager.setCurrentItem(1);
                break;
            case R.id.school_floor:
                reSetBackground();
                changeFloor();
                viewPager.setCurrentItem(2);
                break;
            // Checked in order school, building, floor; only the first missing level is reported. A
            // restored id that matched no entry has no name, so it counts as missing.
            case R.id.school_commit:
                if (schoolBean.getData() == null || schoolId == 0 || schoolName == null)
                    UiUtils.showToast(getApplicationContext(),"请选择学校");
                else
                {
                    if (buildingId == 0 || buildingName == null)
                        UiUtils.showToast(getApplicationContext(),"请选择楼号");
                    else
                        {
                        if (floorId == 0 || floorName == null)
                            UiUtils.showToast(getApplicationContext(),"请选择楼层");
                        else
                            {
                            // The result carries both the names and the ids, and the caller reads
                            // it from the intent under result_address_bean.
                            AddressResultBean resultBean = new AddressResultBean();
                            resultBean.setSchool(schoolName);
                            resultBean.setBuilding(buildingName);
                            resultBean.setFloor(floorName);
                            resultBean.setSchool_id(schoolId);
                            resultBean.setBuilding_id(buildingId);
                            resultBean.setFloor_id(floorId);
                            Intent intent = new Intent();
                            intent.putExtra("result_address_bean", resultBean);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                break;
        }
    }

    // Restores the previously chosen school, then its building and floor
    private void selectSchool(int id)
    {
        // Each school's string id is parsed and compared as an int. The loop does not stop at a
        // match, and the building and floor lookups read the buildingId and floorId fields that
        // initData set beforehand.
        for (int i = 0; i < schools.size(); i++)
            if (Integer.parseInt(schools.get(i).getId()) == id)
            {
                schools.get(i).setSelect(true);
                schoolName = schools.get(i).getSchool();
                schoolLayout.setVisibility(View.VISIBLE);
                schoolText.setText(schoolName);
                buildings.clear();
                buildings.addAll(schools.get(i).getData());
                selectBuilding(buildingId);
            }
    }

    /**
     * Finds the building by id, marks it, and rebuilds floors from its topnum the same way
     * onBuildSelected does before restoring the floor. If no building matches, floors is left as
     * it was and buildingName stays null.
     */
    private void selectBuilding(int id)
    {
        for (int i = 0; i < buildings.size(); i++)
            if (Integer.parseInt(buildings.get(i).getBuildingid()) == id)
            {
                buildings.get(i).setSelect(true);
                buildingName = buildings.get(i).getBuilding();
                buildingLayout.setVisibility(View.VISIBLE);
                buildingText.setText(buildingName);
                String floorCount = buildings.get(i).getTopnum();
                floors.clear();
                for(int j = 0; j < Integer.parseInt(floorCount); j++){
                    FloorBean floor = new FloorBean();
                    floor.setFloor(j + 1+ "层");
                    floor.setSelect(false);
                    floor.setFloorId(j + 1);
                    floors.add(floor);
                }
                selectFloor(floorId);
            }
    }

    /**
     * Marks the floor whose 1-based id matches the id passed in; if nothing matches, floorName
     * stays null.
     */
    private void selectFloor(int id)
    {
        for (int i = 0; i < floors.size(); i++)
            if (floors.get(i).getFloorId() == (id))
            {
                floors.get(i).setSelect(true);
                floorName = floors.get(i).getFloor();
                floorLayout.setVisibility(View.VISIBLE);
                floorText.setText(floorName);
            }
    }

}
