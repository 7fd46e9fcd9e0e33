/*
 * A province-level Are that also keeps its cities. They are added one at a time through addCitys
 * to a list that starts empty.
 */
package com.evsavia.appointment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装省市
 */
public class AreProvince extends Are {
    /**
     * 城市列表
     */
    private List<Are> citys = new ArrayList<>();

    public AreProvince() {
    }

    public List<Are> getCitys() {
        return this.citys;
    }

    public void addCitys(Are city) {
        citys.add(city);
    }
}
