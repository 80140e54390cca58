// Stand-in for the Baidu map SDK's point of interest (a type only here).
package com.baidu.mapapi.map;

public class MapPoi {
}
