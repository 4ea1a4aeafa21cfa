/*
 * Holds six optional location strings for a recording batch and turns the non-empty ones into a
 * single label. The six-argument constructor is the only way to set the fields, so an instance
 * made with the empty constructor keeps all six null. toString gets the filled values from
 * getFilledDataList in a fixed order and joins them with commas after a fixed prefix.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails;

import java.util.ArrayList;
import java.util.List;

public class BatchRecordingDataEntity {
    private String _country,
            _state,
            _city,
            _location,
            _wall,
            _other;

    public BatchRecordingDataEntity(){}
    public BatchRecordingDataEntity(String country, String state, String city, String location, String wall, String other){
        _country = country;
        _state = state;
        _city = city;
        _location = location;
        _wall = wall;
        _other = other;
    }

    public String getCountry() {
        return _country;
    }

    public String getState() {
        return _state;
    }

    public String getCity() {
        return _city;
    }

    public String getLocation() {
        return _location;
    }

    public String getWall() {
        return _wall;
    }

    public String getOther() {
        return _other;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Batch Details: ");
        // Null and empty fields are dropped before joining, so commas fall only between real
        // values. With only country "A" and city "C" set, the result is "Batch Details: A, C".
        // With nothing set, it is just "Batch Details: ".
        List<String> filledDataList = getFilledDataList();
        for (int index = 0; index < filledDataList.size(); index++){
            sb.append(filledDataList.get(index));
            if(index < (filledDataList.size() - 1)){
                sb.append(", ");
            }
        }
        return sb.toString();
    }
    /**
     * The order is always country, state, city, location, wall, other. A whitespace-only string
     * counts as filled, because only isEmpty is checked.
     */
    private List<String> getFilledDataList() {
        List<String> list = new ArrayList<>();
        if(_country != null && !_country.isEmpty()){list.add(_country);}
        if(_state != null && !_state.isEmpty()){list.add(_state);}
        if(_city != null && !_city.isEmpty()){list.add(_city);}
        if(_location != null && !_location.isEmpty()){list.add(_location);}
        if(_wall != null && !_wall.isEmpty()){list.add(_wall);}
        if(_other != null && !_other.isEmpty()){list.add(_other);}
        return list;
    }

}
