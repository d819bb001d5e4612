/*
 * Totals channel counts and paid-row costs into public fields, then derives per-device and
 * per-baby ratios; init adds onto the current values, so a second call on one instance
 * double-counts.
 */
package com.bravero.webser.system.bean;

import com.bravero.webser.system.api.ChannelStatisData;

import java.util.List;

public class CPAStatis {
    public Integer devCount = 0;
    public Integer regCount = 0;
    public Integer babyCount = 0;
    
    public Integer paidDevice = 0;
    public float paidBaby = 0;
    public Integer nativeDevice = 0;
    public float cost = 0;
    public float orgcpa = 0;
    public float cpa = 0;
    public float cpb = 0;
    public float costWithDis = 0;
    
    public void init(List<ChannelStatisData> csdlist, List<DailyMethodCpa> dmclist){
        for(ChannelStatisData csd:csdlist){
            devCount = devCount + csd.getDevCount();
            regCount = regCount + csd.getRegCount();
            babyCount = babyCount + csd.getBabyCount();
        }
        
        // Example: a row with device 100, babyCountDivDevice 0.5, cost 200 and discount 0.8, plus
        // a row with userCountDivDevice 0 that is skipped, and devCount 150, give paidDevice 100,
        // paidBaby 50, costWithDis 160, nativeDevice 50, orgcpa 2.0, cpa 1.6 and cpb 3.2.
        for(DailyMethodCpa dmc:dmclist){
            if(dmc.getUserCountDivDevice() <= 0){
                continue;
            }
            paidDevice = paidDevice + dmc.getDevice();
            paidBaby = paidBaby + dmc.getDevice() * dmc.getBabyCountDivDevice();
            cost = cost + dmc.getCost();
            costWithDis = costWithDis + dmc.getCost()*dmc.getDiscount();
        }
        nativeDevice = devCount - paidDevice;
        
        // These guards leave the ratios at 0 when no row passed the filter.
        if(paidDevice != 0){
            orgcpa = cost / ((float)paidDevice);
        }
        if(paidDevice != 0){
            cpa = costWithDis / ((float)paidDevice);
        }
        if(paidBaby >0){
            cpb = costWithDis / paidBaby;
        }
        
    }
}
