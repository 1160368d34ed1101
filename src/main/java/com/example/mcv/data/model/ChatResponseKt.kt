package com.example.mcv.data.model
