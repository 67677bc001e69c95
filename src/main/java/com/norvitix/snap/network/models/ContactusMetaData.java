package com.norvitix.snap.network.models;

import java.util.Map;

/** One contact-us subject of a region: its id and names by language key. */
public class ContactusMetaData {
    public int id;
    public Map<String, String> nameLangDict;
}
