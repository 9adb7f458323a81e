package com.valratec.sattakingresult.models
