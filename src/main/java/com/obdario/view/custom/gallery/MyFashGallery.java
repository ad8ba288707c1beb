/*
 * Lays out adapter items in a single horizontal row that scrolls sideways. A GridView with an
 * effectively unlimited column count sits inside a HorizontalScrollView and a LinearLayout.
 * changeUpdate sizes the scroll view to the row width capped at the screen width, and the inner
 * layout to the full row width, so rows wider than the screen scroll. A DataSetObserver registered
 * on the current adapter reruns changeUpdate whenever its data changes, and item clicks and long
 * clicks are forwarded to listeners set on this view.
 */
package com.obdario.view.custom.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.util.Size;
import com.obdario.view.ViewConfig;

import yueliao.weiling.R;

public class MyFashGallery extends LinearLayout {
	public Context m_context;
	
	private GridView m_gay_userList;
	private LinearLayout  m_lly_listLayout;
	private HorizontalScrollView m_hsv_listLayoutScroll;
	
	ListAdapter 		           m_adpater_SwitchUser;
	
	/**
	 * Created in bindLinearLayout before any adapter is set, so setAdapter can register it.
	 */
	private MyApaderDataChange     m_adpaterDataChange=null;
	public FastCallBack            m_iBarOnClickListener=null;
	 
	
	
	/**
	 * Item size in scaled pixels; the width becomes the grid's column width.
	 */
	Size    m_showItem=new  Size(ViewConfig.GetScreenScaleSize( 94),ViewConfig.GetScreenScaleSize( 120));
	int     m_horizontalSpacing=0;
	
	AdapterView.OnItemClickListener     m_ItemClickListener=null;
	AdapterView.OnItemLongClickListener m_ItemLongClickListener=null;
	
	
	 public MyFashGallery(Context context,AttributeSet attrs) {
		 super(context,attrs);
		 m_context=context;
		 bindLinearLayout();
	 }
	 
	 
	 public  MyFashGallery(Context context){
		 super(context);
		 m_context=context;
		 bindLinearLayout();
     }
	 
	 
	 
	  /**
	   * Detaches the observer from the previous adapter so its data changes stop resizing this
	   * view, then attaches it to the new adapter and resizes at once.
	   */
	  public  void  setAdapter(ListAdapter  adpater){
		  if(m_adpater_SwitchUser!=null)
		    m_adpater_SwitchUser.unregisterDataSetObserver(m_adpaterDataChange);
		  
		  m_adpater_SwitchUser=adpater;
		  m_adpater_SwitchUser.registerDataSetObserver(m_adpaterDataChange);
		  m_gay_userList.setAdapter(m_adpater_SwitchUser);
		  changeUpdate();
	  }
	 
      /**
       * Both values pass through ViewConfig scaling. The row widths pick up the new item width on
       * the next changeUpdate, which runs from setAdapter, setHorizontalSpacing or a data change.
       */
      public  void setShowItemSize(int width,int height){
    	  m_showItem.Width=ViewConfig.GetScreenScaleSize(width);
    	  m_showItem.Height=ViewConfig.GetScreenScaleSize(height);
    	  m_gay_userList.setColumnWidth(m_showItem.Width);
      }
      
      public  void  setHorizontalSpacing(int space){
    	  m_horizontalSpacing=ViewConfig.GetScreenScaleSize(space);
    	  m_gay_userList.setHorizontalSpacing(m_horizontalSpacing);
    	  changeUpdate(); 
      }
	 
      public  int  getCount(){
    	  if(m_adpater_SwitchUser!=null)
    	  return  m_adpater_SwitchUser.getCount();
    	  else
    		  return 0;
      }
      
      
      public  int   getShowCount(){
    	  // Counts how many items fit across the screen width, each taking its width plus one
    	  // spacing.
    	  return (int) ((ViewConfig.screenWidth/(m_showItem.Width+m_horizontalSpacing)) +0.9);
      }
      
	 
      
	 void  bindLinearLayout(){
		 m_adpaterDataChange=new  MyApaderDataChange();
		 LayoutInflater layoutInflater=(LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 layoutInflater.inflate(R.layout.control_myfashgrallery, this, true);
		 m_gay_userList=(GridView) findViewById(R.id.myfashgrllery_list);
		 m_gay_userList.setColumnWidth(m_showItem.Width);
		 // A huge column count keeps every item in one row.
		 m_gay_userList.setNumColumns(Integer.MAX_VALUE);
		 m_lly_listLayout=(LinearLayout)findViewById(R.id.myfashgrllery_list_layout);
		 m_hsv_listLayoutScroll=(HorizontalScrollView)findViewById(R.id.myfashgrllery_list_scroll);
		 
		 m_gay_userList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(m_ItemClickListener!=null)
					m_ItemClickListener.onItemClick(parent, view, position, id);
				
			}
			 
		 });
		 
		 
		 m_gay_userList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				if(m_ItemLongClickListener!=null)
					m_ItemLongClickListener.onItemLongClick(parent, view, position, id);
				// Returns false, so the long click is reported as not consumed, whatever the
				// forwarded listener does.
				return false;
			}

		 });
		 
	 }
	 
	
	 class MyApaderDataChange extends DataSetObserver{
	        @Override
	        public void onChanged() {
	        	 changeUpdate();
	            	super.onChanged(); 
	            }
	        }
	        
	        
	        /**
	         * Edits the current LayoutParams objects in place; with no items, both widths are set
	         * to 0.
	         */
	        void  changeUpdate(){
	        	ViewGroup.LayoutParams  gayParams;
	        	int count=getCount();
	        	if(count>0){
	        		gayParams= m_hsv_listLayoutScroll.getLayoutParams();
	        		gayParams.width=getListWidth(count, false);
	        		gayParams=m_lly_listLayout.getLayoutParams();
	        		gayParams.width=getListWidth(count, true);
	        	}else{
	        		gayParams= m_hsv_listLayoutScroll.getLayoutParams();
	        		gayParams.width=0;
	        		ViewGroup.LayoutParams  fff=m_lly_listLayout.getLayoutParams();
	        		
	        		fff.width=0;
	        	}
	        }
	 
 
	       
	
	    	/**
	    	 * The row width is count items plus count + 1 spacings; for example, width 100,
	    	 * spacing 10 and 5 items give 500 + 50 + 10 = 560. With isAouto false the result is
	    	 * capped at the screen width, so on a 480 px screen the scroll view gets 480 while the
	    	 * inner layout keeps 560.
	    	 */
	    	int  getListWidth(int count,boolean isAouto){
	    		  int  newwidth=0;
	    		  if(count<=0)
	    			  return  0;
	    		  newwidth=(m_showItem.Width * count) ;
	    		  newwidth+=  (m_horizontalSpacing*count) +m_horizontalSpacing;
	    		
	    		  if(!isAouto){
	    			  if(newwidth>ViewConfig.screenWidth)
	    				  newwidth=ViewConfig.screenWidth;
	    		  }
	    		  return newwidth;
	    	}
	 
	       
	       
	       public  void   setOnItemClickListener(AdapterView.OnItemClickListener  l){
	    	   m_ItemClickListener=l;
	       }
	       
	       public  void  setOnItemLongClickListener(AdapterView.OnItemLongClickListener  l){
	    	   m_ItemLongClickListener=l;
	       }
	 
}
