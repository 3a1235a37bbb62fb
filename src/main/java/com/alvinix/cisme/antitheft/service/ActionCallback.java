package com.alvinix.cisme.antitheft.service;

public interface ActionCallback
{
    void onComplete();
}
