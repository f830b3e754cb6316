/*
 * Extends the pickerview OptionsPickerView to offer one of four fixed string lists, chosen by a
 * type code. showPick stores the type, preselects the given value, loads the matching list and
 * shows it. getSelect maps a picked position back to its string using the same stored type, so the
 * type must not change between showing the picker and reading the result.
 */
package mmr.mmq.com.dialog.dialog;

import android.text.TextUtils;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.Arrays;

public class PickDialog extends OptionsPickerView {
    private final static int SELECT_AGE = 0;
    /**
     * Code 1 has no list of its own, so it falls through to the income list like any other unknown
     * code.
     */
    private final static int SELECT_INCOME = 3;
    private final static int SELECT_WORK = 2;
    private final static int SELECT_TALL = 4;


    private ArrayList<String> mAgeList;
    private ArrayList<String> mIncomeList;
    private ArrayList<String> mWorkList;
    private ArrayList<String> mTallList;

    private int mType = 0;

    public PickDialog(Builder builder) {
        super(builder);

        mAgeList = new ArrayList<>();
        mIncomeList = new ArrayList<>(Arrays.asList("2000以下", "2000～5000", "5000～10000",
                "10000～20000", "20000以上"));
        mWorkList = new ArrayList<>(Arrays.asList("教师", "医生", "护士", "空乘", "模特", "公关", "兼职模特",
                "自由职业", "主播", "白领", "房地产", "职业经理人", "私营企业主",
                "中层管理", "学生",
                "公司职员", "工程师", "军人", "演艺人员", "国企工作者", "机关工作者",
                "媒体工作者", "互联网从业者", "风险投资人", "化妆师", "导游", "秘书", "助理", "其它"));

        mTallList = new ArrayList<>();

        // Ages run from 20 through 70 inclusive (51 entries); the heights below run from 140
        // through 200 (61 entries).
        for(int i = 20; i < 71 ; i++){
            mAgeList.add(i + "");
        }
        for(int i = 140; i < 201 ; i++){
            mTallList.add(i + "");
        }


    }

    public void showPick(int type, String select){
        mType = type;
        if(!TextUtils.isEmpty(select)) {
            // indexOf yields -1 when the value is not in the current list, and that index is
            // passed on unchanged. The preselection is set before setPicker loads the list.
            setSelectOptions(getCurrentList().indexOf(select));
        }
        setPicker(getCurrentList());
        show();
    }

    public int getCurrentType(){
        return  mType;
    }

    public String getSelect(int pos){
        return getCurrentList().get(pos);

    }

    private ArrayList<String> getCurrentList(){
        switch(mType){
            case SELECT_AGE:
                return mAgeList;
            case SELECT_INCOME:
                return mIncomeList;
            case SELECT_WORK:
                return  mWorkList;
            case SELECT_TALL:
            	return mTallList;
            default:
                return mIncomeList;
        }
    }
}
