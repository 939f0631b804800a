package com.calmerix;

parcelable SongData;
