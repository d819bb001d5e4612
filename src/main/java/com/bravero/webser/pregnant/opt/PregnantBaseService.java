package com.bravero.webser.pregnant.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.Date;
import java.util.List;

/**
 * PregnantBaseService接口类
 */
public interface PregnantBaseService {


	/**
	 * 添加孕期数据
	 * @param info
	 * @return
	 */
	public PregnantBaseInfoRes addPrenatalInfo(PregnantBaseInfo info);
	
	/**
	 * 修改孕期数据
	 * @param info
	 * @return
	 */
	public PregnantBaseInfoRes updatePregnantInfo(PregnantBaseInfo info);
	
	/**
	 * 未来一周产检日期设置
	 * @param baseId
	 * @param date
	 * @return
	 */
	public CommonRes updateExamDate(Long baseId,Date date);

	/**
	  * 获取到某一天为止所有公共信息(异步生成)
	  * @param bid
	  * @param day  (yyyy-MM-dd)
	  */
    public List<BaseCareDataInfo> getBabyPrenatalData(Long bid, Date day);
    
    /**
     * 返回分页数据
     * @param start:开始步长
     * @param iDisplayLength : 每页记录数
     * @param maxPreDate
     * @param minPreDate
     * @param status  : 状态
     * @return
     */
    public List<PregnantBaseInfo> getPrenatalInfoList(Integer start, Integer iDisplayLength,Integer maxPreDate,Integer minPreDate,Integer status);
    
    /**
     * 根据 id 查询
     * @param id
     * @return
     */
    public PregnantBaseInfo getPrenatalInfo(Integer id);
    /**
     * 获取总记录数
     * @param maxPreDate
     * @param minPreDate
     * @param status： 状态
     * @return
     */
    public int getPrenatalInfoCount(Integer maxPreDate,Integer minPreDate,Integer status);
    
    /**
     * 添加孕期项目
     * @param item
     * @return
     */
    public CommonRes addCareItem(BaseCareItemInfo item); 
    
    /**
     * 修改孕期项目
     * @param item
     * @return
     */
    public CommonRes updateCareItem(BaseCareItemInfo item);  
    /**
     * 添加孕期项目指标
     * @param index
     * @return
     */
    public CommonRes addCareIndex(BaseCareIndex index);
    /**
     * 修改孕期项目指标
     * @param index
     * @return
     */
    public CommonRes updateCareIndex(BaseCareIndex index);
    
    /**
	 * 获取所有默认孕期项目列表
	 */
	public List<BaseCareItemInfo> getPrenatalCareItems();
	
	/**
	 * 获取所有默认孕期项目的 指标 列表
	 */
	public List<BaseCareIndex> getPrenatalCareIndexs();
	
	/**
	 * 保存或更新宝宝孕期基础数据
	 * @param baseCareDataInfo
	 * @return
	 */
	public BaseCareDataInfoRes saveOrUpdatePrenatalCareData(BaseCareDataInfo baseCareDataInfo);
	
	 /**
     * 删除
     * @param bid
     * @param id
     * @return
     */
	public CommonRes deleteCareData(Long bid, Long id);
	
	/**
	 * 添加生长发育信息
	 * @return
	 */
	public CommonRes addCareItemLib(BaseCareItemLib item);
	
	/**
	 * 编辑关怀项目Lib
	 * @param lib
	 * @return
	 */
	public CommonRes updateCareItemLib(BaseCareItemLib lib);
	
	/**
	 * 获得Lib list
	 * @return
	 */
	public List<BaseCareItemLib> getCareItemLibList();
	
	/**
	 * 根据Id获取Lib
	 * @param id
	 * @return
	 */
	public BaseCareItemLib getCareItemLibById(Long id);
	
	/**
	 * 获取孕期入口排序列表
	 * @return
	 */
	public List<BasePregnantCellOrder> getBasePregnantCellOrder();
	
}
