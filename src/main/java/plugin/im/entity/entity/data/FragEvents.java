/*
 * Lists the event codes as enum constants: Flag_ codes from 2000 to 2019 and Action_ codes from
 * 2100 to 2113. getFlag gives the int for each constant. setValue maps an int back to its constant
 * by scanning values() in declaration order. Any code it does not know becomes Flag_Task.
 */
package plugin.im.entity.entity.data;

/**
 * 事件定义
 */
public enum FragEvents {

    Flag_Task ( 2000 ),
    Flag_Data ( 2001 ),
    Flag_Info ( 2002 ),
    Flag_Photo ( 2003 ),
    Flag_Safe ( 2004 ),
    Flag_Set ( 2005 ),
    Flag_Msg ( 2006 ),
    Flag_Bind ( 2007 ),
    Flag_Pwd ( 2008 ),
    Flag_Feedback ( 2009 ),
    Flag_Duty ( 2010 ),
    Flag_About ( 2011 ),
    Flag_Online ( 2012 ),
    Flag_Active ( 2013 ),
    Flag_Rule ( 2014 ),
    Flag_Order ( 2015 ),
    FLag_Server ( 2016 ),
    Flag_Album ( 2017 ),
    Flag_Scan ( 2018 ),
    Flag_Withdraw ( 2019 ),

	Action_Info ( 2100 ),
	Action_Bind ( 2101 ),
	Action_News ( 2102 ),
	Action_Data ( 2103 ),
	Action_Logout ( 2104 ),
	Action_Pay ( 2105 ),
	Action_VIP ( 2106 ),
	Action_CONNECT ( 2107 ),
	Action_CHECK_OK ( 2108 ),
	Action_CHECK_FAIL ( 2109 ),
	Action_WX_ORDER ( 2110 ),
	Action_ALY_ORDER ( 2111 ),
	Action_WX_H5 ( 2112 ),
	Action_WX_OTHER ( 2113 ),
	;

    /**
     * The constructor always overwrites this 0, so each constant carries the code written beside
     * it.
     */
    private int value = 0;

    FragEvents(int flag) {
        this.value = flag;
    }

    public int getFlag(){
        return value;
    }
    
    /**
     * setValue(2105) returns Action_Pay. setValue(9000) finds no match and also returns Flag_Task,
     * so a caller cannot tell an unknown code from a real 2000.
     */
    public static FragEvents setValue(int code){

    	for (FragEvents temp : values()) {
			if (code == temp.getFlag()){
				return temp;
			}
		}
		return Flag_Task;

    }
}
