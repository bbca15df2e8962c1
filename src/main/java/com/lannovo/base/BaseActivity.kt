package com.lannovo.base

import androidx.appcompat.app.AppCompatActivity

/**
 * The root of the SDK screens (com.dalrivio.common.base.BaseActivity builds on it).
 */
abstract class BaseActivity : AppCompatActivity()
